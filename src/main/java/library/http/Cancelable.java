/*
 * Single-method contract that HttpManager uses to stop a registered task.
 */
package library.http;

interface Cancelable {

    void cancel();

}
