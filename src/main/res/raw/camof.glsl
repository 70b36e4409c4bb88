// Camouflage fragment shader: the model texture, with the camouflage pattern laid over it where
// the part's mask allows.
precision mediump float;

uniform sampler2D textureUnit0;
uniform sampler2D textureUnit1;
uniform sampler2D textureUnit2;

varying vec2 baseCoord;
varying vec2 camoCoord;

void main() {
    vec4 base = texture2D(textureUnit0, baseCoord);
    float mask = texture2D(textureUnit1, baseCoord).r;
    vec4 camo = texture2D(textureUnit2, camoCoord);
    gl_FragColor = vec4(mix(base.rgb, base.rgb * camo.rgb, mask), base.a);
}
