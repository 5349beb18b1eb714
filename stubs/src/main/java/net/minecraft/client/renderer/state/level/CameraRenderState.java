// Stand-in for Minecraft: the camera's render state (nothing in it is read here).
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
