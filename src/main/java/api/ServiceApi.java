package api;

/** A Play-services style service API; Client is what a client of it reports to. */
public final class ServiceApi {
    private ServiceApi() {
    }

    public interface Client<T> {
    }
}
