// Camouflage vertex shader: passes the model texture coordinates and the camouflage pattern
// coordinates (scaled by mul_x/mul_y, shifted by add_x/add_y).
uniform mat4 modelViewProjectionMatrix;
uniform float mul_x;
uniform float mul_y;
uniform float add_x;
uniform float add_y;

attribute vec4 position;
attribute vec2 texture0;

varying vec2 baseCoord;
varying vec2 camoCoord;

void main() {
    baseCoord = texture0;
    camoCoord = vec2(texture0.x * mul_x + add_x, texture0.y * mul_y + add_y);
    gl_Position = modelViewProjectionMatrix * position;
}
