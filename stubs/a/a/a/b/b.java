// Stand-in for Chartboost's obfuscated state class a.a.a.b.b (not served): a_4 is the flag the
// plug-in checks before tracing back presses.
package a.a.a.b;

public class b {
    public static boolean a_4 = true;
}
