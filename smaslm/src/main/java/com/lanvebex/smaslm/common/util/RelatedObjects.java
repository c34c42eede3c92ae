package com.lanvebex.smaslm.common.util;

import com.lanvebex.smaslm.matrix.server.SlmUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Utility class for handling related objects.
 */
public class RelatedObjects
{
	/**
	 * Returned for a null map and whenever the level lookup throws, so an unreadable object counts
	 * as having the same level as the missing parent of a root.
	 */
	public static final int UNDEFINED_LEVEL = -1;
			
	//    attributes
	private 	List		nodeList;
	/**
	 * Every node that ends a branch, in input order; each is the start of a leaf-to-root walk for
	 * the branch iterators.
	 */
	private 	List		leafNodeList;
	
	/**
	 * Private node type, used to keep a tree structure for level-based related object lists.
	 */
	private static class RelatedObjectNode
	{
		//	attributes
		private RelatedObjectNode	parent;
		private Map					objectMap;
		
		/** Construct a related object node instance. */
		public RelatedObjectNode(RelatedObjectNode parent, Map objectMap)
		{
			this.parent 	= parent;
			this.objectMap	= objectMap;
			
			return;
		}
		
		/** Get the parent node. */
		public RelatedObjectNode getParent()
		{
			return parent;
		}
		
		/** Get the object map. */
		public Map getObjectMap()
		{
			return objectMap;
		}
	}
	
	/**
	 * Construct an object with the given related object list.
	 * @param relatedObjects the related objects join list
	 */
	public RelatedObjects(List relatedObjects)
	{
		// Both lists are built once here; the maps are held by reference and the input list itself
		// is not kept.
		processRelatedObjectsList(relatedObjects);
		
		return;
	}
	
	/**
	 * Process the related objects list.
	 * @param relatedObjects the related objects join list
	 */
	private void processRelatedObjectsList(List relatedObjects)
	{
		// Null and empty input both give empty lists, so every iterator is exhausted from the
		// start.
		if (relatedObjects == null || relatedObjects.size() == 0)
		{
			nodeList 		= new ArrayList(0);
			leafNodeList	= new ArrayList(0);
		}
		else
		{
			nodeList 		= new ArrayList(relatedObjects.size());
			leafNodeList	= new ArrayList();
			
			//	process the related objects list
			RelatedObjectNode 	parentNode 	= null;
			RelatedObjectNode 	node		= null;
			int 				nodeLevel;
			Map					oMap;
			Map					parentMap;
			
			//	initialize the parent node level
			int parentNodeLevel = getObjectLevel(null);
			
			//	loop through all related objects
			for (Iterator iter = relatedObjects.iterator(); iter.hasNext(); parentNode = node, parentNodeLevel = nodeLevel)
			{
				//	get the object and its level
				oMap 		= (Map)iter.next();
				// The input is read as a pre-order walk of a tree: an object with a deeper level
				// than the previous one becomes that object's child.
				nodeLevel	= getObjectLevel(oMap);
				
				//	if the parent node isn't null and the node level shows that it
				//	may not be the ancestor of the current node then add it to the
				//	leaf list and adjust the parent node to point to any valid ancestor
				if (parentNode != null && parentNodeLevel >= nodeLevel)
				{
					leafNodeList.add(parentNode);
					
					do
					{
						parentNode = parentNode.getParent();
		
						parentMap = (parentNode != null)? parentNode.getObjectMap(): null;
					}
					while (getObjectLevel(parentMap) >= nodeLevel);
				}
			
				//	create a new node for the current object and add it to the node list
				node = new RelatedObjectNode(parentNode, oMap);
				// The loop's update clause then makes this node the candidate parent of the next
				// object.
				nodeList.add(node);
			}
			
			//	end the leaf branch - add the remaining parent node to the leaf list, if it isn't null
			if (parentNode != null)
				leafNodeList.add(parentNode);
		}
		
		return;
	}
	
	/** Iterate over the complete list of related objects from the beginning. */
	public Iterator getListIterator()
	{
		// The list iterators walk the nodes in input order and return their object maps, not the
		// nodes.
		return new RelatedObjectsListIterator(this);
	}
	
	/** Iterate over the complete list of related objects in reverse from the end. */
	public Iterator getListReverseIterator()
	{
		return new RelatedObjectsListReverseIterator(this);
	}
	
	/**
	 * Branch iterator interface.
	 * 
	 * Provides an iterator interface that supports iterating over the root to node branches
	 * as well as the complete related object list.
	 */
	public static interface BranchIterator extends Iterator
	{
		/** Determine if there is another related object on the current branch. */
		public boolean branchHasNext();

		/** 
		 * Get the next related object on the current branch.
		 * @exception NoSuchElementException if this iteration has no more branch elements.
		 */
		public Object branchNext();
	}
		
	/**
	 * Get a branch iterator.
	 * This iterator will walk the branches from root to leaf, starting with the branch of the
	 * first leaf node. The application will have to check the level on the mapped objects
	 * to see on which branch they are based on.
	 */
	public BranchIterator getBranchIterator()
	{
		// Shared ancestors are returned again on every branch that passes through them. Example:
		// levels 0,1,1 give the branches [0,1] and [0,1'], so the level-0 map is returned twice.
		return new RelatedObjectsBranchIterator(this);
	}
	
	/**
	 * Get a reverse branch iterator.
	 * This iterator will walk the branches from leaf to root. Branches will be traversed in reverse order,
	 * starting with the branch of the last leaf node.
	 */
	public BranchIterator getBranchReverseIterator()
	{
		return new RelatedObjectsBranchReverseIterator(this);
	}
	
	/**
	 * Get the object level for the given object map.
	 * This method will return <code>UNDEFINED_LEVEL</code> if no object map is provided.
	 */
	public static int getObjectLevel(Map objectMap)
	{
		// Any failure in the lookup, including a runtime error, yields UNDEFINED_LEVEL instead of
		// propagating.
		try { return (objectMap != null)? SlmUtil.getObjectLevel(objectMap): UNDEFINED_LEVEL; } catch (Throwable t) { return UNDEFINED_LEVEL; }
	}
	
	/**
	 * Private related objects branch iterator base class.
	 * Provides support for simple "has more" iterator support, leaving the <code>remove</code>
	 * not-supported for all unhandled methods.
	 */
	private static abstract class AbstractBranchIterator implements BranchIterator
	{
		//	methods
		/** Overridden from <code>Iterator</code>. */
		public boolean hasNext()
		{
			// Stays true after the current branch is used up while another leaf remains; next()
			// then loads that branch.
			return branchHasNext() || hasMoreBranches();
		}
		
		/** Overridden from <code>Iterator</code>. */
		public Object next()
		{
			// next() crosses into the following branch, but branchNext() never does, which lets
			// callers see where a branch ends.
			if (branchHasNext())
				return getCurrentBranchNext();
			else if (hasMoreBranches())
				return getNextBranchNext();
			else
				throw new NoSuchElementException();
		}
		
		/** Overridden from <code>BranchIterator</code>. */
		public Object branchNext()
		{
			if (branchHasNext())
				return getCurrentBranchNext();
			else
				throw new NoSuchElementException();
		}
		
		/** Remove objects not supported. */
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
		
		/** Determine if there are more branches past the current branch. */
		protected abstract boolean hasMoreBranches();
		
		/** Return the next object on the current branch. */
		protected abstract Object getCurrentBranchNext();
		
		/** Start the next branch and return it's first object. */
		protected abstract Object getNextBranchNext(); 
	}
	
	/**
	 * Basic related objects list iterator. This private class will provide
	 * an iterator for the root to leaf list of related objects.
	 */
	private static class RelatedObjectsListIterator implements Iterator
	{
		//	attributes
		private List	list;
		private int 	nextInd;
		private int		listSize;
		
		/** Construct a related objects list iterator. */
		public RelatedObjectsListIterator(RelatedObjects related)
		{
			//	save the original node list
			list 	= related.nodeList;
			// The node list is always set by the constructor; the null check only guards.
			listSize= (list != null)? list.size(): 0;
			
			//	set the next index to the first element
			nextInd = 0;
			
			return;
		}
		
		//	methods
		/**
		 * Determine if there are more related objects in the list.
		 * Overridden from <code>Iterator</code>.
		 */
		public boolean hasNext()
		{
			return nextInd < listSize;
		}
		
		/** 
		 * Return the next related object in the list.
		 * Overridden from <code>Iterator</code>.
		 * @exception NoSuchElementException if there are no more related objects
		 * @exception ClassCastException in case the contained objects are of the wrong
		 * 			  type.
		 */
		public Object next()
		{
			if (hasNext())
			{
				RelatedObjectNode nextNode = (RelatedObjectNode)list.get(nextInd++);
				
				return (nextNode != null)? nextNode.getObjectMap(): null;
			}
			else
				throw new NoSuchElementException();
		}
		
		/** Remove objects not supported. */
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Private iterator to walk through the related objects list in reverse.
	 */
	private static class RelatedObjectsListReverseIterator implements Iterator
	{
		//	attributes
		private List	list;
		private int		nextInd;
	
		/** Construct a related objects list reverse iterator. */
		public RelatedObjectsListReverseIterator(RelatedObjects related)
		{
			//	save the original node list
			list 	= related.nodeList;
			nextInd	= (list != null)? list.size(): 0;
			--nextInd;
			
			return;
		}
		
		//	methods
		/**
		 * Determine wether there are more related objects in the list.
		 */
		public boolean hasNext()
		{
			return nextInd >= 0;
		}
		
		public Object next()
		{
			if (hasNext())
			{
				RelatedObjectNode nextNode = (RelatedObjectNode)list.get(nextInd--);
				
				return (nextNode != null)? nextNode.getObjectMap(): null;
			}
			else
				throw new NoSuchElementException();
		}

		/** Remove objects not supported. */
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Private iterator to walk through branches of the related objects tree.
	 */
	private static class RelatedObjectsBranchIterator extends AbstractBranchIterator
	{
		//	attributes
		private List	leafList;
		private int		numBranches;
		private int		nextBranchInd;
		private List	branch;
		private int		nextNodeInd;
	
		/** Construct a related objects tree iterator. */
		public RelatedObjectsBranchIterator(RelatedObjects related)
		{
			//	save the original leaf list
			leafList 	= related.leafNodeList;
			numBranches	= (leafList != null)? leafList.size(): 0;
			
			//	initialize the next branch index and set initialize the next branch
			nextBranchInd	= 0;
			branch			= null;
			// -1 means no branch is loaded, so branchHasNext() is false until the first next()
			// loads one.
			nextNodeInd		= -1;
			
			return;
		}
		
		//	methods
		/**
		 * Determine wether there are more objects on the current branch.
		 * Overridden from <code>BranchIterator</code>.
		 */
		public boolean branchHasNext()
		{
			return nextNodeInd >= 0;
		}

		
		/**
		 * Determine if there are more branches available past the current
		 * related object node branch traversal.
		 * @return true in case there are more branches, otherwise false.
		 */
		protected boolean hasMoreBranches()
		{
			return nextBranchInd < numBranches;
		}
		
		/** Return the next object on the current branch. */
		protected Object getCurrentBranchNext()
		{
			// The branch is stored leaf first, so counting the index down returns it root to leaf.
			return ((RelatedObjectNode)branch.get(nextNodeInd--)).getObjectMap(); 
		}
		
		/** Start the next branch and return it's first object. */
		protected Object getNextBranchNext()
		{
			//	set the next branch to be processed
			branch 		= buildBranch((RelatedObjectNode)leafList.get(nextBranchInd++));
			// Start at the last index, which holds the root.
			nextNodeInd	= branch.size() - 1;
			
			// Recursion goes only one level deep: the new branch holds at least the leaf, so
			// next() takes the current-branch path.
			return next();
		}
		
		/** Build a related objects tree branch list, starting with the provided leaf node, terminated by the root. */
		private static List buildBranch(RelatedObjectNode leaf)
		{
			List 	branch 	= new ArrayList();
			
			//	add all nodes to the branch list, until the root (parent == null) is 
			//	reached.
			for (RelatedObjectNode current = leaf; current != null; current = current.getParent())
				branch.add(current);
			
			return branch;
		}
	}


	/**
	 * Private iterator to walk through the related objects tree in reverse.
	 */
	private static class RelatedObjectsBranchReverseIterator extends AbstractBranchIterator 
	{
		//	attributes
		private List	leafList;
		private int		nextBranchInd;
		private List	branch;
		private int		branchSize;
		private int		nextNodeInd;
	
		/** Construct a related objects tree iterator. */
		public RelatedObjectsBranchReverseIterator(RelatedObjects related)
		{
			//	save the original leaf list
			leafList 	= related.leafNodeList;
			// Starts at the last leaf, so branches are taken from the end of the leaf list.
			nextBranchInd= (leafList != null)? leafList.size(): 0;
			nextBranchInd--;
			
			//	initialize the next branch
			branch			= null;
			branchSize		= 0;
			// A branch size of 0 means nothing is loaded yet, so the first next() loads a branch.
			nextNodeInd		= 0;
			
			return;
		}
		
		//	methods
		/**
		 * Determine wether there are more objects on the current branch.
		 */
		public boolean branchHasNext()
		{
			return nextNodeInd < branchSize;
		}
		
		/**
		 * Determine if there are more branches available on the original
		 * related object nodes.
		 * @return true in case there are more branches, otherwise false.
		 */
		protected boolean hasMoreBranches()
		{
			return nextBranchInd >= 0;
		}
		
		/** Return the next object on the current branch. */
		protected Object getCurrentBranchNext()
		{
			// The index counts up from the leaf, so each branch comes back leaf to root.
			return ((RelatedObjectNode)branch.get(nextNodeInd++)).getObjectMap(); 
		}
		
		/** Start the next branch and return it's first object. */
		protected Object getNextBranchNext()
		{
			branch 		= buildBranch((RelatedObjectNode)leafList.get(nextBranchInd--));
			branchSize	= branch.size();
			nextNodeInd	= 0;
			
			return next();
		}
		
		/** Build a related objects tree branch list, starting with the provided leaf node, terminated by the root. */
		private static List buildBranch(RelatedObjectNode leaf)
		{
			List 	branch 	= new ArrayList();
			
			//	add all nodes to the branch list, until the root (parent == null) is 
			//	reached.
			for (RelatedObjectNode current = leaf; current != null; current = current.getParent())
				branch.add(current);
			
			return branch;
		}
	}

}
