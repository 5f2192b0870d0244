package cmdmap;

/**
 * The command map of the navycrest and peztio app mode; its cameras take the base NVT commands.
 */
public class DeltaCmdMap extends CmdMap {
}
