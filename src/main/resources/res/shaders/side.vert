#version 120

uniform float zNormal;

varying vec3 normal;

void main() {
    normal = gl_NormalMatrix * vec3(gl_Vertex.xy, zNormal);
    gl_FrontColor = gl_Color;
    gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;
}
