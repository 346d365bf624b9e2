// Jetpack: jumping while sneaking lifts the player.
function modTick() {
}
