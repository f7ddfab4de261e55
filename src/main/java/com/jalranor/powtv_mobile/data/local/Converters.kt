/*
 * Declares a conversion holder class that currently defines no converters.
 */
package com.jalranor.powtv_mobile.data.local

class Converters {
}
