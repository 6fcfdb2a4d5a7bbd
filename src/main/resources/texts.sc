cmd.close: Close
menu.continue: Continue
menu.new_game: New game
menu.options: Options
menu.high_scores: High scores
menu.instructions: Instructions
menu.about: About
menu.exit: Exit
instructions.title: Instructions
instructions.text: Skate up to the white line before the time runs out. Up or 2: faster. Down or 8: slower, then stop. Left or 4, Right or 6: steer. Fire: a trick, from level 2 on; a trick over an orange ramp scores a bonus. 0: a special move, from level 3 on. #: pause. A red block makes you fall and costs a point; a person makes you fall. A soft key returns to the menu.
about.title: About
about.text: Skater, a skateboard game for MIDP 2.0 phones.
options.title: Options
high_scores.title: High scores
effects: Effects
music: Music
sound: Sound
vibrate: Vibrate
level: Level
PAUSE: Paused|Press a key
END: Time is up!|Press a key
