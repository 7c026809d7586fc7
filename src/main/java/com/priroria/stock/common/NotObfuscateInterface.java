package com.priroria.stock.common;

/**
 * Markup Interface: it doesn't have any method, so it needn't to implement any
 * methods
 */
public interface NotObfuscateInterface {
}
