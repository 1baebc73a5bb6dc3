/* Stand-in for the game's native library (libgame.so): the cocos2d-x engine and the Lua scripts are not part of this project. */
