package cmdmap;

/**
 * The command map of the pioneer app mode; its cameras take the base NVT commands.
 */
public class MuCmdMap extends CmdMap {
}
