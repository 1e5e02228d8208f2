/*
 * Stand-in set-up of the device (the device is not rebuilt): what the project's code expects to find
 * installed on the device under Robolectric. Nothing is installed yet.
 */
package standin;

final class Stores {
    private Stores() {
    }

    static void install() {
    }
}
