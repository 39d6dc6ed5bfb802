/*
 * Package-private abstract subclass of Refresher with no members; LazyFactory extends it.
 */
package runtime;

abstract class LazyBase extends Refresher {
}
