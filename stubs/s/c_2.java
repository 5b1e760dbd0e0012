// Stand-in for a minified library class that no served library names: the type ObjectPool.release takes.
package s;

public class c_2 {
}
