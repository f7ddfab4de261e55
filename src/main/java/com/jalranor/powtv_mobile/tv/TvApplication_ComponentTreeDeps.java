/*
 * Declares an empty class with no fields, methods or constructors of its own.
 */
package com.jalranor.powtv_mobile.tv;

public final class TvApplication_ComponentTreeDeps {
}
