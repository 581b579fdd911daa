/*
 * Search filter list in which each attribute has an id, display name and sort value, plus
 * selectable options that each carry their own id, name and sort.
 */
package com.belromex.app.bean;

import java.util.List;

public class SearchFilterBean {

    /**
     * attrs : [{"attr_id":1001,"attr_alias_name":"价格","sort":10,"options":[{"option_id":10010001,"option_alias_name":"tesst","sort":123},{"option_id":10010002,"option_alias_name":"tesst 1","sort":123}]}]
     */

    public List<AttrsEntity> attrs;

    public static class AttrsEntity {
        /**
         * attr_id : 1001
         * attr_alias_name : 价格
         * sort : 10
         * options : [{"option_id":10010001,"option_alias_name":"tesst","sort":123},{"option_id":10010002,"option_alias_name":"tesst 1","sort":123}]
         */

        public int attr_id;
        /**
         * Field names match the keys in the sample JSON above, so renaming a field stops it
         * matching that key.
         */
        public String attr_alias_name;
        public int sort;
        public List<OptionsEntity> options;

        /**
         * Options are nested inside their attribute rather than kept in a top-level list.
         */
        public static class OptionsEntity {
            /**
             * option_id : 10010001
             * option_alias_name : tesst
             * sort : 123
             */

            public int option_id;
            public String option_alias_name;
            public int sort;
        }
    }
}
