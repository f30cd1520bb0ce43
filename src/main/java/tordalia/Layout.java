package tordalia;

/**
 * The full-screen size at startup. MenuCanvas and GameCanvas treat any other size as an
 * unsupported orientation.
 */
final class Layout {
    static final int width;
    static final int height;

    static {
        // Read once, when Layout is first used. A later change of size does not change these
        // values.
        ScreenSetup screen = new ScreenSetup();
        width = screen.getWidth();
        height = screen.getHeight();
    }
}
