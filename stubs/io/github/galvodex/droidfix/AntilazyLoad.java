// Stand-in for the DroidFix hot-fix loader: the empty class the app references to keep its classes
// verifiable across dex files; it does nothing.
package io.github.galvodex.droidfix;

public class AntilazyLoad {
}
