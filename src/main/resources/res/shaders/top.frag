#version 120

uniform sampler2D logo;

varying vec2 texCoord;

void main() {
    gl_FragColor = texture2D(logo, texCoord) * gl_Color;
}
