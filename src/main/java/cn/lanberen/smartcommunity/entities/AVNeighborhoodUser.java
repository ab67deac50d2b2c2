package cn.lanberen.smartcommunity.entities;

/**
 * A user of a neighbourhood.
 */
public class AVNeighborhoodUser {
}
