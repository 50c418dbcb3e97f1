/*
 * Keeps a procedure's parameters in insertion order in one list. Index access, name lookup, adding
 * and removing act on that list directly, while getAll and toList return copies that later changes
 * do not touch.
 */
package MiraRio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The parameters of a procedure, in order.
 */
public class ParameterList {
    private final ArrayList<ProcedureParameter> parameters = new ArrayList<ProcedureParameter>();

    public ParameterList() {
    }

    public ParameterList(ProcedureParameter[] parameters) {
        this.parameters.addAll(Arrays.asList(parameters));
    }

    public int size() {
        return parameters.size();
    }

    public ProcedureParameter get(int index) {
        return parameters.get(index);
    }

    /**
     * Same as get; an index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public ProcedureParameter getParameter(int index) {
        return get(index);
    }

    public String getName(int index) {
        return get(index).getName();
    }

    public void add(ProcedureParameter parameter) {
        parameters.add(parameter);
    }

    /**
     * Removes the first equal entry; a parameter that is not in the list leaves it unchanged.
     */
    public void remove(ProcedureParameter parameter) {
        parameters.remove(parameter);
    }

    /** A copy: the list may be changed while the copy is walked. */
    public ProcedureParameter[] getAll() {
        return parameters.toArray(new ProcedureParameter[0]);
    }

    public List toList() {
        return new ArrayList<ProcedureParameter>(parameters);
    }
}
