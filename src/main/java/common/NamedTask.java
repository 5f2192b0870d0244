package common;

/** A piece of work with a name: start() runs vrun() on a new thread of that name. */
public abstract class NamedTask implements Runnable {
    private final String name;

    public NamedTask(String name) {
        this.name = name;
    }

    public abstract void vrun();

    @Override
    public void run() {
        vrun();
    }

    public void start() {
        new Thread(this, name).start();
    }
}
