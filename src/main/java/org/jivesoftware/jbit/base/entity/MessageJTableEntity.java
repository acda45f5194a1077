package org.jivesoftware.jbit.base.entity;

/**
 * Element type of the paging lists of MessageUserDividePage and MessageJTableDividePage; they read no member of it.
 */
public class MessageJTableEntity {
}
