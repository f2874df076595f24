/*
 * Immutable pairing of a label and world name with integer x, y, z coordinates.
 */
package nortevo.survivaltools.waypoint;

record Waypoint(String label, String world, int x, int y, int z) {}
