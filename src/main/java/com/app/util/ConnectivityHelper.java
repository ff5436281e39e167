/*
 * Package-private class that declares no fields or methods.
 */
package com.app.util;

class ConnectivityHelper {
}
