package com.landeto.gdm.authui;

/**
 * Posted on the auth UI's events bus when the launcher finds no stored session.
 */
public class SignOutEvent {
}
