/*
 * Base for response objects, giving each an error message and an integer code.
 */
package com.welsatro.pocketschool.patriarch.model;

public class Entity
{
    public String errorMsg;
    public int code;
}
