package cmdmap;

/**
 * The command map of the xbhk and kaedear app mode; its cameras take the base NVT commands.
 */
public class XiCmdMap extends CmdMap {
}
