// Shot vertex shader: the armour thickness comes in the additional colour (red * 255 + green),
// the impact angle from the normal and the view direction.
uniform mat4 modelViewProjectionMatrix;
uniform mat4 modelViewMatrix;
uniform vec4 additionalColor;

attribute vec4 position;
attribute vec3 normal;

varying float thickness;
varying float spaced;
varying float cosAngle;

void main() {
    thickness = additionalColor.r * 255.0 * 255.0 + additionalColor.g * 255.0;
    spaced = additionalColor.b < 0.75 ? 1.0 : 0.0;
    vec3 n = normalize((modelViewMatrix * vec4(normal, 0.0)).xyz);
    vec3 v = normalize(-(modelViewMatrix * position).xyz);
    cosAngle = abs(dot(n, v));
    gl_Position = modelViewProjectionMatrix * position;
}
