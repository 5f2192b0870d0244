package cmdmap;

/**
 * The command map of the motocam app mode; its cameras take the base NVT commands.
 */
public class NuCmdMap extends CmdMap {
}
