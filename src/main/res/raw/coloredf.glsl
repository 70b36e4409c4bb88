// Shot fragment shader: green where the shell surely penetrates, red where it cannot or
// ricochets, yellow in between; spaced armour is drawn lighter.
precision mediump float;

uniform float input_caliber;
uniform float input_piercing;
uniform float input_piercing500;
uniform float have_ricoshet;
uniform float ricoshet_angle;
uniform float input_distance;
uniform float norm_angle;
uniform float tree_calibers_rule;

varying float thickness;
varying float spaced;
varying float cosAngle;

void main() {
    float power = input_piercing + (input_piercing500 - input_piercing) * (input_distance - 100.0) / 400.0;
    float angle = acos(clamp(cosAngle, 0.0, 1.0));
    bool normalized = tree_calibers_rule > 0.5 && input_caliber >= thickness * 3.0;
    float norm = radians(norm_angle);
    if (!normalized && input_caliber > thickness * 2.0 && tree_calibers_rule > 0.5) norm *= input_caliber / thickness;
    float oblique = max(angle - norm, 0.0);
    float effective = thickness / max(cos(oblique), 0.01);
    vec3 colour;
    if (have_ricoshet > 0.5 && !normalized && angle >= radians(ricoshet_angle)) colour = vec3(1.0, 0.0, 0.0);
    else if (power * 0.75 >= effective) colour = vec3(0.0, 1.0, 0.0);
    else if (power * 1.25 < effective) colour = vec3(1.0, 0.0, 0.0);
    else colour = vec3(1.0, 1.0, 0.0);
    gl_FragColor = vec4(mix(colour, vec3(1.0), spaced * 0.4), 1.0);
}
