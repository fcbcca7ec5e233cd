// thread-safe boolean flag
class boolMonitor {
        public boolMonitor() {
        }

        boolean state = false;
        /**
         * Both accessors synchronize on the instance, so a value set by one thread is seen by the
         * others.
         */
        public synchronized void setState(boolean st) {	        
                state = st;
        }
        public synchronized   boolean getState() { 		
                return state; 
        }
};
