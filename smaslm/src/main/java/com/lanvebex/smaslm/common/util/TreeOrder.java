package com.lanvebex.smaslm.common.util;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Orders the flow items of a workflow along its sequence flows. The flows form a tree: a gateway
 * may have several outgoing flows, and each branch is followed to its end before the next one
 * (depth first, branches in flow order). Flow items met twice, as in a loop back, keep their first
 * place.
 */
public final class TreeOrder
{
    private TreeOrder()
    {
    }

    /**
     * The flows come as pairs of ids, source then target, as collected by WorkflowOrder; a null
     * target marks a flow that ends the chain. The order starts at the firstChildID attribute of the
     * definition's root element; without one, at the first source that is no flow's target. Ids that
     * cannot be reached from the start follow, in the order they were listed.
     */
    public static List getSequenceList( List<String> sequenceFlows, String definition )
        throws IOException, ParserConfigurationException, SAXException
    {
        // getAttribute gives "" when the root has no firstChildID, which selects the fallback
        // start.
        String firstChildID = W3CUtil.loadXml( definition ).getDocumentElement().getAttribute( "firstChildID" );
        return getSequenceListFrom( sequenceFlows, firstChildID );
    }

    /**
     * Same as getSequenceList, with the first flow item given (null or "" when unknown).
     */
    static List<String> getSequenceListFrom( List<String> sequenceFlows, String firstChildID )
    {
        Map<String, List<String>> targets = new LinkedHashMap<String, List<String>>();
        Set<String> allIds = new LinkedHashSet<String>();
        Set<String> targetIds = new LinkedHashSet<String>();
        // Pairs are read two at a time. A trailing source with no partner gets a null target.
        for( int index = 0; index < sequenceFlows.size(); index += 2 )
        {
            String from = sequenceFlows.get( index );
            String to = (index + 1 < sequenceFlows.size()) ? sequenceFlows.get( index + 1 ) : null;
            // A pair with a null source is skipped, and its target is not recorded either.
            if( from == null )
            {
                continue;
            }
            allIds.add( from );
            if( !targets.containsKey( from ) )
            {
                // Every source gets an entry even without targets, so it can still be chosen as
                // the start.
                targets.put( from, new ArrayList<String>() );
            }
            if( to != null )
            {
                targets.get( from ).add( to );
                allIds.add( to );
                targetIds.add( to );
            }
        }

        String start = firstChildID;
        if( start == null || start.length() == 0 )
        {
            start = null;
            // The first source, in listing order, that is never a target. In a pure cycle there is
            // none, start stays null and every id comes out in listing order.
            for( String id : targets.keySet() )
            {
                if( !targetIds.contains( id ) )
                {
                    start = id;
                    break;
                }
            }
        }

        Set<String> ordered = new LinkedHashSet<String>();
        if( start != null )
        {
            Deque<String> toVisit = new ArrayDeque<String>();
            toVisit.push( start );
            while( !toVisit.isEmpty() )
            {
                String id = toVisit.pop();
                // add returns false for an id already placed, which stops loops and keeps first
                // places.
                if( !ordered.add( id ) )
                {
                    continue;
                }
                List<String> next = targets.get( id );
                // Pushed last to first, so the first branch is taken first.
                for( int index = (next == null) ? -1 : next.size() - 1; index >= 0; --index )
                {
                    toVisit.push( next.get( index ) );
                }
            }
        }
        // addAll keeps existing positions and appends the rest. Flows A→B, A→C, B→D, X→Y with
        // start A give A, B, D, C, X, Y.
        ordered.addAll( allIds );
        return new ArrayList<String>( ordered );
    }

    /**
     * Keeps the ids of the sequence list that are in the given list, in sequence order; ids of the
     * list that are not in the sequence list follow in their own order.
     */
    public static List getOrderedList( List<String> sequenceList, List<String> list )
    {
        Set<String> ordered = new LinkedHashSet<String>();
        for( String id : sequenceList )
        {
            // Sequence [A, B, C] with list [C, Z, A] gives [A, C, Z].
            if( list.contains( id ) )
            {
                ordered.add( id );
            }
        }
        ordered.addAll( list );
        return new ArrayList<String>( ordered );
    }
}
