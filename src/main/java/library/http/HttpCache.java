/*
 * Empty public class that declares no fields or methods.
 */
package library.http;

public class HttpCache {

}
