#version 120

// The board triangle has its apex (row 0) at (0,-1) and its base (row 6) at y = 1.
varying vec2 position;

void main() {
    float depth = (position.y + 1.0) / 2.0;
    // Distances to the three edges, in rows: a cell edge lies where one of them is whole.
    vec3 rows = vec3(depth, (depth + position.x) / 2.0, (depth - position.x) / 2.0) * 7.0;
    vec3 distance = abs(fract(rows + 0.5) - 0.5);
    bool edge = min(distance.x, min(distance.y, distance.z)) < 0.03;
    gl_FragColor = edge ? vec4(0.3, 0.2, 0.1, 1.0) : vec4(0.9, 0.8, 0.6, 1.0);
}
