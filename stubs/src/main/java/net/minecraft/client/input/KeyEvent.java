// Stand-in for Minecraft: a key press (key = GLFW key code, e.g. 256 Escape, 257 Enter, 259 Backspace).
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
