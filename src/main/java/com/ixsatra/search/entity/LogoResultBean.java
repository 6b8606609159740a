package com.ixsatra.search.entity;

/**
 * Logo row item of the result list. It is a LogoEntity, so the adapter's view type 8 hands it to
 * LogoResultHolder.
 */
public class LogoResultBean extends LogoEntity {
}
