package cmdmap;

/**
 * The command map of the fitcamx app mode; its cameras take the base NVT commands.
 */
public class EpsilonCmdMap extends CmdMap {
}
