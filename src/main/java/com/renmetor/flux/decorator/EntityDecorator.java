package com.renmetor.flux.decorator;

/**
 * Décorateur d'entité qui permet de les comparer
 */
public interface EntityDecorator<A> extends Comparable
{
}
