package cmdmap;

/**
 * The command map of the wuling app mode; its cameras take the base NVT commands.
 */
public class KappaCmdMap extends CmdMap {
}
