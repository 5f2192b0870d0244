package command;

import com.dalterex.libs.transport.model.Response;

/**
 * The outcome of an AP-mode command: its code (0 success) and the camera's reply command.
 */
public class CommandResult extends Response {
    public ApiCommand data;

    public CommandResult(int code, ApiCommand data) {
        this.code = code;
        this.data = data;
    }
}
