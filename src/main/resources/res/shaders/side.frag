#version 120

varying vec3 normal;

void main() {
    float light = 0.4 + 0.6 * max(dot(normalize(normal), normalize(vec3(0.3, 0.5, 1.0))), 0.0);
    gl_FragColor = vec4(gl_Color.rgb * light, gl_Color.a);
}
