package cmdmap;

/**
 * The command map of the feichang app mode; its cameras take the base NVT commands.
 */
public class BetaCmdMap extends CmdMap {
}
