/*
 * Three possible states of a permission: granted, denied or not found.
 */
package library.permission;

enum Permissions
{
    GRANTED, DENIED, NOT_FOUND;
}
