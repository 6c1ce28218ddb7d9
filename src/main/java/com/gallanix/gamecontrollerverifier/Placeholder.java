/*
 * Declares an empty final class with no fields or methods.
 */
package com.gallanix.gamecontrollerverifier;

public final class Placeholder
{
}
