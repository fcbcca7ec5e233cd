channel.title=Test Room
channel.topic=Welcome to the test room
channel.enforce_url=allow
channel.max_sessions=25
