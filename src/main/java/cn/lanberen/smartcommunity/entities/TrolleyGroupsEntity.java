package cn.lanberen.smartcommunity.entities;

/**
 * The cart lines of one store.
 */
public class TrolleyGroupsEntity {
}
