// Stand-in for Paper's API, which is not served here.
package org.bukkit.command;

public class Command {
}
