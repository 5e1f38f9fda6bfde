/*
 * Plain data holder pairing a text span with three integer fields.
 */
package com.dralevia.project.quppee.bubble;

public class Hyperlink
{
    public CharSequence textSpan;
    public int start;
    public int end;
    public int index;
}
