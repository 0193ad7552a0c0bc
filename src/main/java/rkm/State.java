/*
 * Phases of a model step: empty, initialized, revealing inner stages, outer stage shown.
 */
package rkm;

enum State {

    EMPTY, INITIALIZED, INNER, OUTER;

}
