// Stand-in for Minecraft's CommandSourceStack (net.minecraft.commands): the source a command runs for (client commands use it too).
package net.minecraft.commands;

public class CommandSourceStack {
}
