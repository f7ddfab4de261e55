/*
 * Empty marker class with no members and no behaviour.
 */
package com.jalranor.powtv_mobile;

public final class PowTVApplication_ComponentTreeDeps {
}
