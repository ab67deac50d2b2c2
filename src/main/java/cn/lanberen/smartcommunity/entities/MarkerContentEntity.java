package cn.lanberen.smartcommunity.entities;

/**
 * An entry of the maker page.
 */
public class MarkerContentEntity {
}
