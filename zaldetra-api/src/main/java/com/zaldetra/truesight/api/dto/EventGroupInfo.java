/*
 * Carries one event group for the API. Its id, parent id and name are copied from an EventGroup,
 * and it also holds open and total counts, a highest severity, a mode string, an optional
 * hierarchy node and a list of child groups that callers fill to build a tree. The constructors
 * differ only in whether they take a hierarchy node or an explicit filtered flag. Counts,
 * severity, mode and children keep their defaults until set. Natural ordering is by name through
 * the nested Comparators class, which also turns a list of sort criteria into a chained comparator
 * over shared static state.
 */
package com.zaldetra.truesight.api.dto;

import com.zaldetra.sas.domain.SortCriteria;
import com.zaldetra.truesight.api.util.eventGroup.EventGroupNode;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventGroupInfo implements Comparable<EventGroupInfo> {

    Integer id = null;
    Integer parentId = null;
    String name = null;
    /**
     * Both counts start at 0, and the count comparators rank by difference, so an unset count
     * sorts as the lowest in ascending order.
     */
    long openCount = 0;
    long totalCount = 0;
    /**
     * Stays null until set, and the severity comparators read its value directly, so every item
     * sorted with them needs a severity.
     */
    SEVERITY highestSeverity = null;
    String mode = null;
    EventGroupNode hierarchy = null;
    /**
     * Null until addChild or setChildren runs, so readers of getChildren must handle null for a
     * leaf.
     */
    List<EventGroupInfo> children = null;
    /**
     * Defaults to true; only the boolean constructor and setFiltered can make it false.
     */
    boolean filtered = true;

    /**
     * Only this constructor sets the hierarchy node; the other two leave it null.
     */
    public EventGroupInfo(EventGroup eg, EventGroupNode egn) {
        this.id = eg.getEventGroupID();
        this.parentId = eg.getParentId();
        this.name = eg.getName();
        this.hierarchy = egn;
        this.filtered = true;
    }

    public EventGroupInfo(EventGroup eg) {
        this.id = eg.getEventGroupID();
        this.parentId = eg.getParentId();
        this.name = eg.getName();
        this.filtered = true;
    }

    public EventGroupInfo(EventGroup eg, boolean filtered) {
        this.id = eg.getEventGroupID();
        this.parentId = eg.getParentId();
        this.name = eg.getName();
        this.filtered = filtered;
    }

    public List<EventGroupInfo> getChildren() {
        return children;
    }

    public void setChildren(List<EventGroupInfo> children) {
        this.children = children;
    }

    public void addChild(EventGroupInfo child) {
        // Creates the list on the first add, so a group with no children keeps children null
        // rather than an empty list.
        if (null == this.children){
            this.children = new ArrayList<EventGroupInfo>();
        }
        this.children.add(child);
    }

    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getOpenCount() {
        return openCount;
    }

    public void setOpenCount(long openCount) {
        this.openCount = openCount;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public SEVERITY getHighestSeverity() {
        return highestSeverity;
    }

    public void setHighestSeverity(SEVERITY highestSeverity) {
        this.highestSeverity = highestSeverity;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public EventGroupNode getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(EventGroupNode hierarchy) {
        this.hierarchy = hierarchy;
    }

    /**
     * Appends the children list, so printing a node also prints its whole subtree through each
     * child's toString.
     */
    @Override
    public String toString() {
        return "EventGroupInfo [id=" + id + ", parentId=" + parentId
                + ", name=" + name + ", openCount=" + openCount
                + ", totalCount=" + totalCount + ", highestSeverity="
                + highestSeverity + ", mode=" + mode + ", filtered= " + filtered + ", children: " + this.children + "]";
    }

    /**
     * Orders by name alone using the shared collator, so two groups whose names tie under it
     * compare as 0 whatever their id or counts.
     */
    @Override
    public int compareTo(EventGroupInfo o) {
        return Comparators.NAME.compare(this, o);
    }

    /**
     * Each level carries a numeric weight, from 70 for CRITICAL down to 0 for ZERO, and the
     * severity comparators subtract these weights.
     */
    public static enum SEVERITY {
        CRITICAL(70), MAJOR(60), MINOR(50), WARNING(40), INFO(30), OK(20), UNKNOWN(10), ZERO(0);

        private final int value;

        private SEVERITY(int value) {
            this.value = value;
        }

        /**
         * Maps an exact weight back to its level. Any value not listed, such as 45 or -1, yields
         * ZERO through the default branch, as does 0.
         */
        public static SEVERITY getSeverityByValue(int value) {
            switch (value) {
                case 70:
                    return SEVERITY.CRITICAL;
                case 60:
                    return SEVERITY.MAJOR;
                case 50:
                    return SEVERITY.MINOR;
                case 40:
                    return SEVERITY.WARNING;
                case 30:
                    return SEVERITY.INFO;
                case 20:
                    return SEVERITY.OK;
                case 10:
                    return SEVERITY.UNKNOWN;
                default:
                    return SEVERITY.ZERO;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The static state is shared. Each getComparator call rebuilds compareFields under a lock and
     * returns a comparator over a copy of it, so a comparator obtained earlier keeps its own
     * fields.
     */
    public static class Comparators {

        /**
         * Read at compare time by NAME and NAMEDSC, so replacing it through setCollator changes
         * how comparators already handed out order names.
         */
        static Collator collator = Collator.getInstance();

        /**
         * Filled once, on first use, by setFieldComparators. Keys are upper-case attribute names,
         * and the descending variant of each adds a DSC suffix.
         */
        private static Map<String, Comparator<EventGroupInfo>> fieldComparatorMap = new HashMap<String, Comparator<EventGroupInfo>>();
        /**
         * Working list rebuilt by each getComparator call and touched only inside those
         * synchronized methods.
         */
        private static List<Comparator<EventGroupInfo>> compareFields = new ArrayList<Comparator<EventGroupInfo>>();

        /**
         * Clears the working list, then appends the matching comparator for each criterion whose
         * upper-cased attribute name is a map key, and returns how many it appended. A sort order
         * of 2 picks the descending variant, so openCount with order 2 becomes OPENCOUNTDSC.
         * Unknown or empty names are skipped, so criteria [name/2, foo/1] add one comparator and
         * return 1. A null or empty list returns 0.
         */
        private static int setSortCriteria(List<SortCriteria> sortCriteriaList) {
            int criteriaAdded = 0;
            compareFields.clear();
            if (null != sortCriteriaList && sortCriteriaList.size() > 0) {
                setFieldComparators();
                Iterator<SortCriteria> it = sortCriteriaList.iterator();
                while (it.hasNext()) {
                    SortCriteria sc = it.next();
                    String name = sc.getAttributeName();
                    int order= sc.getSortOrder();

                    // The key is looked up before the DSC suffix is added; this works because
                    // every ascending key has a descending twin in the map.
                    if (name != null && !name.isEmpty() && fieldComparatorMap.containsKey(name.toUpperCase())) {
                        name = name.toUpperCase();
                        if(order ==2){
                            name += "DSC";}
                        compareFields.add(fieldComparatorMap.get(name.toUpperCase()));
                        criteriaAdded++;
                    }
                }
                return criteriaAdded;
            }
            return criteriaAdded;
        }

        /**
         * Default order is severity weight ascending, with name breaking ties.
         */
        private static void setDefaultComparator() {
            compareFields.clear();
            compareFields.add(SEVERITY);
            compareFields.add(NAME);
        }

        /**
         * Synchronized on the class so that rebuilding the shared working list and copying it
         * happen as one step.
         */
        public static synchronized Comparator<EventGroupInfo> getComparator() {
            setDefaultComparator();
            return copyOfFields();
        }

        /**
         * Holds the class lock across the rebuild and any fallback; the nested getComparator call
         * re-enters the same lock.
         */
        public static synchronized Comparator<EventGroupInfo> getComparator(List<SortCriteria> sortCriteriaList) {
            int fieldCount = setSortCriteria(sortCriteriaList);
            // If no criterion matched, fall back to severity then name. An empty list would make
            // the comparator rank every pair as equal.
            if(fieldCount <= 0) return getComparator();
            return copyOfFields();
        }

        private static Comparator<EventGroupInfo> copyOfFields() {
            return multipleField(new ArrayList<Comparator<EventGroupInfo>>(compareFields));
        }

        private static void setFieldComparators() {
            // Returns early once the map is filled, so it is populated only on the first
            // criteria-based request. The entries reference the static comparators, which already
            // exist by then because this runs only after class initialization.
            if (fieldComparatorMap.size() != 0) return;
            fieldComparatorMap.put("NAME", NAME);
            fieldComparatorMap.put("HIGHESTSEVERITY", SEVERITY);
            fieldComparatorMap.put("OPENCOUNT", OPENCOUNT);
            fieldComparatorMap.put("TOTALCOUNT", TOTALCOUNT);
            fieldComparatorMap.put("NAMEDSC", NAMEDSC);
            fieldComparatorMap.put("HIGHESTSEVERITYDSC", SEVERITYDSC);
            fieldComparatorMap.put("OPENCOUNTDSC", OPENCOUNTDSC);
            fieldComparatorMap.put("TOTALCOUNTDSC", TOTALCOUNTDSC);
        }

        /**
         * Ascending by name through the shared collator; NAMEDSC swaps the arguments to reverse
         * the order.
         */
        private static Comparator<EventGroupInfo> NAME = new Comparator<EventGroupInfo>() {
            @Override
            public int compare(EventGroupInfo o1, EventGroupInfo o2) {
                return collator.compare(o1.name, o2.name);
            }
        };

        private static Comparator<EventGroupInfo> NAMEDSC = new Comparator<EventGroupInfo>() {
            @Override
            public int compare(EventGroupInfo o1, EventGroupInfo o2) {
                return collator.compare(o2.name, o1.name);
            }
        };

        public static void setCollator(Collator collator) {
            Comparators.collator = collator;            
            // PRIMARY strength makes the collator treat letters that differ only in case or accent
            // as equal, so "Alpha" and "alpha" tie. The strength is set on the caller's own
            // collator object.
            collator.setStrength(Collator.PRIMARY);
        }

        /**
         * Ascending by weight: MAJOR (60) against CRITICAL (70) gives -10, so MAJOR sorts first.
         * SEVERITYDSC swaps the operands.
         */
        private static Comparator<EventGroupInfo> SEVERITY = new Comparator<EventGroupInfo>() {
            @Override
            public int compare(EventGroupInfo o1, EventGroupInfo o2) {
                return (o1.highestSeverity.getValue() - o2.highestSeverity.getValue());
            }
        };

        private static Comparator<EventGroupInfo> SEVERITYDSC = new Comparator<EventGroupInfo>() {
            @Override
            public int compare(EventGroupInfo o1, EventGroupInfo o2) {
                return (o2.highestSeverity.getValue() - o1.highestSeverity.getValue());
            }
        };

        /**
         * Ascending by open count: 3 against 5 gives -2. The DSC form swaps the operands to put
         * larger counts first.
         */
        private static Comparator<EventGroupInfo> OPENCOUNT = new Comparator<EventGroupInfo>() {
            @Override
            public int compare(EventGroupInfo o1, EventGroupInfo o2) {
                return (int) (o1.getOpenCount() - o2.getOpenCount());
            }
        };

        private static Comparator<EventGroupInfo> OPENCOUNTDSC = new Comparator<EventGroupInfo>() {
            @Override
            public int compare(EventGroupInfo o1, EventGroupInfo o2) {
                return (int) (o2.getOpenCount() - o1.getOpenCount());
            }
        };

        /**
         * Same scheme as the open-count pair, applied to the total count.
         */
        private static Comparator<EventGroupInfo> TOTALCOUNT = new Comparator<EventGroupInfo>() {
            @Override
            public int compare(EventGroupInfo o1, EventGroupInfo o2) {
                return (int) (o1.getTotalCount() - o2.getTotalCount());
            }
        };

        private static Comparator<EventGroupInfo> TOTALCOUNTDSC = new Comparator<EventGroupInfo>() {
            @Override
            public int compare(EventGroupInfo o1, EventGroupInfo o2) {
                return (int) (o2.getTotalCount() - o1.getTotalCount());
            }
        };    

        /**
         * Applies the fields in order and returns the first non-zero result. Null entries are
         * skipped, and 0 means equal on every field.
         */
        private static Comparator<EventGroupInfo> multipleField(final List<Comparator<EventGroupInfo>> fields) {
            // With fields [SEVERITY, NAME], two MAJOR groups compare 0 on severity, so the result
            // is the collator's order of their names. If the names also tie, 0 is returned.
            return new Comparator<EventGroupInfo>() {
            @Override
            public int compare(EventGroupInfo o1, EventGroupInfo o2) {
                int difference = 0;
                for (int i = 0; i < fields.size(); i++) {
                    Comparator<EventGroupInfo> now = fields.get(i);
                    if (null != now) {
                        difference = now.compare(o1, o2);
                        if (difference != 0) {
                            return difference;
                        }
                    }
                }
                return difference;
            }
            };
        }
    }

}
