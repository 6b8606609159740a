package com.ixsatra.search.entity;

/**
 * Item type that LogoResultHolder binds: the static logo row of a result list.
 */
public class LogoEntity {
}
