#version 120

varying vec2 texCoord;

void main() {
    // The disc's vertices lie on its rim, so the logo spans the whole disc.
    texCoord = normalize(gl_Vertex.xy) * 0.5 + 0.5;
    gl_FrontColor = gl_Color;
    gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
}
