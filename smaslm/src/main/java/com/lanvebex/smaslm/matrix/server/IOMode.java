package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;

/**
 * Simple I/O mode enum
 * @see SimulationConstants for details
 */
enum IOMode
{
    /**
     * <pre>No relationship.</pre>
     */
    NONE,
    /**
     * <pre>Input relationship.</pre>
     */
    INPUT,
    /**
     * <pre>Output relationship.</pre>
     */
    OUTPUT,
    /**
     * <pre>Input/Output relationship.</pre>
     */
    INPUT_OUTPUT;
    
    
    /**
     * <pre>
     * Compute the new IO mode when considering a new relationship
     * @param relName the current relationship.
     * @param curIOMode the current well known IOMode for the PLMEntity.
     * </pre>
     */
    public static IOMode getIOModeFromIORel(final String relName, final IOMode curIOMode)
    {
        // Starts from the current mode, so a relationship name that matches neither input nor
        // output leaves the mode unchanged.
        IOMode newIOMode = curIOMode;
        // From NONE, only an input or output relationship moves the mode; INPUT_OUTPUT is never
        // reached in one step.
        if (curIOMode == NONE) {
            if (relName.equals(SimulationConstants.RELATIONSHIP_SIMULATION_INPUT)) {
                newIOMode = INPUT;
            } else if (relName.equals(SimulationConstants.RELATIONSHIP_SIMULATION_OUTPUT)) {
                newIOMode = OUTPUT;
            }
        } else if (curIOMode == INPUT_OUTPUT
                || (relName.equals(SimulationConstants.RELATIONSHIP_SIMULATION_INPUT) && curIOMode == OUTPUT)
                || (relName.equals(SimulationConstants.RELATIONSHIP_SIMULATION_OUTPUT) && curIOMode == INPUT)) {
            // Once INPUT_OUTPUT, the mode stays there; a relationship opposite to the current
            // one-way mode also promotes to it.
            newIOMode = INPUT_OUTPUT;
        }
        return newIOMode;
    }
    
    
    /**
     * Same as {@link #getIOModeFromIORel(String, IOMode)} with current
     * {@code IOMode} set to {@link #NONE}
     */
    public static IOMode getIOModeFromIORel(final String relName)
    {
        // Yields INPUT, OUTPUT, or NONE for any other name; relName must not be null.
        return getIOModeFromIORel(relName, IOMode.NONE);
    }
}
